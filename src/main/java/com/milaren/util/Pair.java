package com.milaren.util;

import java.util.Objects;

/**
 * Two values held together; equal when both parts are equal, so a pair can be a map key.
 */
public class Pair<F, S>
{
	public final F first;
	public final S second;

	public Pair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> of(F first, S second)
	{
		return new Pair<F, S>(first, second);
	}

	public F first()
	{
		return first;
	}

	public S second()
	{
		return second;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}

	@Override
	public String toString()
	{
		return "(" + first + ", " + second + ")";
	}
}
