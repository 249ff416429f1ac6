package com.syrofen.cortonaj3d.core.behaviours;

/**
 * Hook that intercepts binding; a false return from either method cancels the change.
 */
public interface BindableListener {
	/**
	 * When bound is called, the node is useually added to the bound bindable
	 * stack. In order to deligthful processing for the client code, the action
	 * can be intercepted by means of implementing listener. If implementation
	 * returns false, the bound bindable stack addition is not executed and
	 * binding is not happen.
	 */
	public boolean whenBound(Bindable b);

	/**
	 * Same veto rule as whenBound, applied when the node is being unbound.
	 */
	public boolean whenUnbound(Bindable b);
}
