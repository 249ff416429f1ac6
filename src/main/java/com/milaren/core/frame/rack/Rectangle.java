/*
 * Holds a mutable width and height with package-private setters; the ImmutableRectangle subclass
 * makes those setters throw IllegalStateException so sizes can be handed out without being
 * changed.
 */
package com.milaren.core.frame.rack;

public class Rectangle
{
    private int width, height;

    public Rectangle(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public Rectangle(Rectangle rect)
    {
        this.width = rect.width;
        this.height = rect.height;
    }

    public int height()
    {
        return height;
    }

    public int width()
    {
        return width;
    }

    void setHeight(int val)
    {
        height = val;
    }

    void setWidth(int val)
    {
        width = val;
    }

    void set(Axis a, int val)
    {
        if (a == Axis.X)
        {
            this.width = val;
        }
        else
        {
            this.height = val;
        }
    }

    public int get(Axis a)
    {
        // Axis.X selects the width; any other axis selects the height.
        return a == Axis.X ? width : height;
    }

    @Override
    public String toString()
    {
        return "[W" + width + ",H" + height + "]";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Because of instanceof, an ImmutableRectangle equals a plain Rectangle of the same size.
        if (!(obj instanceof Rectangle))
        {
            return false;
        }
        Rectangle other = (Rectangle) obj;
        return other.width == this.width && other.height == this.height;
    }

    @Override
    public int hashCode()
    {
        // Depends only on the sum, so 2 by 3 and 3 by 2 share hash 155 while not being equal;
        // equal rectangles still always hash alike.
        return 31 * (width + height);
    }

    public static class ImmutableRectangle extends Rectangle
    {
        ImmutableRectangle(int width, int height)
        {
            super(width, height);
        }

        public ImmutableRectangle(Rectangle rect)
        {
            super(rect);
        }

        @Override
        void setWidth(int val)
        {
            throw new IllegalStateException("Object is immutable");
        }

        @Override
        void setHeight(int val)
        {
            throw new IllegalStateException("Object is immutable");
        }

        @Override
        void set(Axis a, int val)
        {
            throw new IllegalStateException("Object is immutable");
        }
    }
}
