package com.syrofen.cortonaj3d.core.behaviours;

/**
 * Interface which should be implemented by bindable nodes
 */
public interface Bindable {
	public static final int Background = 0;
	public static final int Fog = 1;
	public static final int NavigationInfo = 2;
	public static final int Viewpoint = 3;
	public static final int Background2D = 4;
	/**
	 * Count of the bindable types above; each type constant is an index in 0 to _TypeCount - 1.
	 */
	public static final int _TypeCount = 5;

	/**
	 * Return type of the node
	 */
	public int getBindableType();

    /**
     * Listener whose whenBound and whenUnbound calls can veto a change of binding state.
     */
    public void setBindableListener(BindableListener listener);
	
	/**
	 * Current binding state
	 */
	public boolean isBound();

	/**
	 * Set node' bound state. Node should initialize its parameters (if any) in this call
	 */
	public void setBound(boolean isBound);

	/**
	 * Find node according ot binding rules. Should return false if node is not live
	 */
	public boolean isFirstEncounteredCandidate();

	/**
	 * @param bindCandidate
	 *            if treu, node is the candident for binding and setBound(true)
	 *            will be called if this node will be the winner This value
	 *            stays true or resreted to false as a result of binding
	 *            stacks compariosn
	 */
	public void setFirstEncounteredCandidate(boolean bindCandidate);


	/**
	 * Timestamp of the node's last binding change, in the same double time base as animate.
	 */
	public double getLastTimestamp();    
	
}
