/*
 * A Swing combo box for Selectable items that shows each item by its getID() text and leaves the
 * drawing to the renderer the combo box had before. setModel(Collection) detaches every action
 * listener, installs a new DefaultComboBoxModel, and then re-attaches the listeners, so events
 * raised while the contents change reach none of them. With sorted set to true, the items are
 * copied and ordered with "world" first, then "groupall", then all other IDs in String order.
 */
package com.milaren.debuggui;

import com.milaren.util.Selectable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * ComboBox displaying Selectables by their ID.
 */
public class SelectableComboBox extends JComboBox
{
  private final boolean sorted;

  public SelectableComboBox(boolean sorted)
  {
    this.sorted = sorted;
    setMaximumRowCount(20);
    // selectableRenderer wraps the renderer that getRenderer returns at this moment, so it has to
    // be read before setRenderer replaces it.
    setRenderer(selectableRenderer());
  }

  @SuppressWarnings("unchecked")
  public void setModel(Collection<? extends Selectable> data)
  {
    // The listeners are removed before the model changes and re-added afterwards, in the order
    // getActionListeners returned them, so none of them sees events caused by the change.
    ActionListener[] listeners = removeActionlisteners();

    setModel(new DefaultComboBoxModel(
        sorted ?
            sortedSelectables(data).toArray() :
            data.toArray()));

    addActionListeners(listeners);
  }

  private ActionListener[] removeActionlisteners()
  {
    ActionListener[] listeners = getActionListeners();

    for (ActionListener listener : listeners)
      removeActionListener(listener);

    return listeners;
  }

  private void addActionListeners(ActionListener[] listeners)
  {
    for (ActionListener listener : listeners)
      addActionListener(listener);
  }

  private Collection<Selectable> sortedSelectables(
      Collection<? extends Selectable> data)
  {
    // Sorting a copy leaves the caller's collection in its original order.
    List<Selectable> result = new ArrayList<Selectable>(data);
    Collections.sort(result, BYID_COMPONENT_COMPARATOR);
    return result;
  } 

  private static final Comparator<? super Selectable> BYID_COMPONENT_COMPARATOR =
      new Comparator<Selectable>()
      {
        private static final String PREFIX_WORLD   = "world:";
        private static final String PREFIX_GROUP   = "group:";
        private static final String KEY_WORLD      = "world";
        private static final String KEY_GROUPALL   = "groupall";

        @Override
        public int compare(Selectable s1, Selectable s2)
        {
          // "world" ranks ahead of every other ID and "groupall" ahead of everything except
          // "world"; for example, the IDs b, groupall, a, world sort to world, groupall, a, b.
          if (s1.getID().equals(KEY_WORLD))
            return -1;
          else if (s2.getID().equals(KEY_WORLD))
            return 1;
          else if (s1.getID().equals(KEY_GROUPALL))
            return -1;
          else if (s2.getID().equals(KEY_GROUPALL))
            return 1;
          else
            return s1.getID().compareTo(s2.getID());
        }
      };

  private ListCellRenderer selectableRenderer()
  {
    return new ComboBoxRenderer(getRenderer());
  }

  private static final class ComboBoxRenderer extends JLabel implements ListCellRenderer
  {
    private final ListCellRenderer original;

    public ComboBoxRenderer(ListCellRenderer original)
    {
      this.original = original;
    }

    @Override
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index, 
        boolean isSelected, 
        boolean cellHasFocus
    )
    {
      // A null value, such as the display of an empty selection, is drawn as this empty label; any
      // other value is drawn by the original renderer with its ID string, so that renderer's
      // selection and focus styling is kept.
      Selectable selected = (Selectable) value;
      if (selected == null)
        return this;

      return original.getListCellRendererComponent(list, selected.getID(), index, isSelected, cellHasFocus);
    }
  }

  public static final SelectableComboBox sorted()
  {
    return new SelectableComboBox(true);
  }

  public static final SelectableComboBox unSorted()
  {
    return new SelectableComboBox(false);
  }
}
