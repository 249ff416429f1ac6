/*
 * Converts between an SVG element and a list of child-node indices that locates it.
 * getPathFromRoot builds the list by climbing from an element through its enclosing <g> groups,
 * and getElementFromDom walks such a list back down from a starting element. ElementPath pairs a
 * list with its element, and PathComparator orders paths shallow-first, then by index.
 */
package com.milaren.util.svg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.batik.dom.svg.SVGOMElement;
import org.apache.batik.dom.svg.SVGOMGElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvgNavigation {

    private static final Logger LOGGER
            = LoggerFactory.getLogger(SvgNavigation.class);

    /**
     * Consumes one index per call: for path [2, 0] it takes child node 2 of svgElement, then child
     * node 0 of that node, and returns the last node reached.
     */
    private static SVGOMElement getElementFromDom(SVGOMElement svgElement, List<Integer> path,
                                                  int indexInPath)
    {
        int nodeIndex = path.get(indexInPath);
        // Indices count every child node, text nodes included, and each indexed node must be an
        // element, because it is cast to SVGOMElement.
        SVGOMElement child = (SVGOMElement) svgElement.getChildNodes().item(nodeIndex);

        if (indexInPath < path.size() - 1) {
            indexInPath++;
            return getElementFromDom(child, path, indexInPath);
        }
        else if (indexInPath == path.size() - 1) {
            return child;
        }
        else {
            return null;
        }
    }

    public static SVGOMElement getElementFromDom(SVGOMElement svgRoot, List<Integer> path) {
        return getElementFromDom(svgRoot, path, 0);
    }

    /**
     * Only <g> siblings are matched, by comparing getElement() with element by identity. The
     * matching index goes to the front of the list, and the climb repeats while the parent is
     * itself a <g>. For an element at child index 2 of a group that is child 1 of the <svg> root,
     * the list becomes [1, 2]. If nothing matches, the list stays empty. The element must have a
     * parent, since the first line reads it.
     */
    private static void getPathFromRoot(SVGOMElement element, ArrayList<Integer> path) {
        int numChildren = element.getParentNode().getChildNodes().getLength();
        for (int i = 0; i < numChildren; i++) {
            Node childNode = element.getParentNode().getChildNodes().item(i);

            if (childNode instanceof SVGOMGElement) {
                Element childElement = ((SVGOMGElement) childNode).getElement();


                if (childElement == element) {
                    path.add(0, new Integer(i));

                    Node parentNode = element.getParentNode();
                    if (element.getParentNode() != null &&
                            parentNode instanceof SVGOMGElement)
                    {
                        getPathFromRoot((SVGOMGElement)(element.getParentNode()), path);
                        return;
                    }
                }
            }
        }
    }

    /**
     * get the path from the root node to the given node
     */
    public static ElementPath getPathFromRoot(SVGOMElement element) {
        ArrayList<Integer> path = new ArrayList<Integer>();
        getPathFromRoot(element, path);
        return  new ElementPath(path, element);
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through getPath
     * and getPathLength.
     */
    public static class ElementPath {
        private final List<Integer> path;
        private final SVGOMElement svgElement;
        /**
         * Only the deprecated constructor sets this; otherwise it is false.
         */
        private final boolean include;

        public ElementPath(List<Integer> path, SVGOMElement groupElement) {
            this.path = path;
            this.svgElement = groupElement;
            this.include = false;
        }

        @Deprecated
        public ElementPath(List<Integer> path, SVGOMElement groupElement, boolean include) {
            this.path = path;
            this.svgElement = groupElement;
            this.include = include;
        }

        public List<Integer> getPath() {
            return path;
        }

        public SVGOMElement getSVGElement() {
            return svgElement;
        }

        public int getPathLength() {
            return path.size();
        }

        @Deprecated
        public boolean isInInclude() {
            return include;
        }

        @Override
        public String toString() {
            return "<" + path + " , " + svgElement + ">";
        }
    }


    public static class PathComparator implements Comparator<ElementPath> {

        /**
         * Compare the first path with the second one.
         * Shorter path will be smaller.
         *
         * @return
         *   If the first path is shorter, return -1,
         *   If the first path is longer than the second one, return 1.
         *   If paths are in the same length, compare the indices one by one.
         */
        @Override
        public int compare(ElementPath o1, ElementPath o2) {

            // first compare the path length
            if (o1.getPathLength() > o2.getPathLength()) {
                return 1;
            }
            else if (o1.getPathLength() < o2.getPathLength()) {
                return -1;
            }

            // then if lengths are the same, compare index one by one
            else {
                // With equal lengths this is a lexicographic compare, so [0, 3] comes before [1,
                // 0], while [1] comes before [0, 0] by the length rule; identical lists give 0.
                List<Integer> path1 = o1.getPath();
                List<Integer> path2 = o2.getPath();

                for (int i = 0; i < o1.getPathLength(); i++) {
                    int p1 = path1.get(i);
                    int p2 = path2.get(i);
                    if (p1 != p2) {
                        return p1 > p2? 1 : -1;
                    }
                }
            }
            return 0;
        }
    }
}
