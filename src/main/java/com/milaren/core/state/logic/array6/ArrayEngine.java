/*
 * Declares the operations the state logic needs from an Array rule engine. These cover solving and
 * rolling back conflicting selections, setting and reading variable values by their Array syntax
 * name, and reading the user selection stack.
 */
package com.milaren.core.state.logic.array6;

import com.array.runtime.ISelection;

import java.util.List;

public interface ArrayEngine
{
    // high-level
    public ISelection solve(String name);

    public List<Integer> auto(ISelection sel);

    public ISelection next();

    public ISelection next(ISelection sel);

    public void cancel();

    // get-set values
    public void set(String arrsyntax, String name);

    public String valueOf(String arrsyntax);

    // Other API functions
    public void dumpStack(String text);

    public ISelection[] getUserStack();

    public void initState();

    public void unset(int varID);
}
