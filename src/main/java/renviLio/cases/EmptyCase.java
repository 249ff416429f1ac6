package renviLio.cases;

/**
 * The case used when no single case matches the rack: it leaves the rack as it is.
 */
public class EmptyCase implements Case {

	@Override
	public void construct() {
	}

	@Override
	public boolean isHonoured() {
		return true;
	}

	@Override
	public void refreshBehaviors() {
	}

	@Override
	public String toString() {
		return EmptyCase.class.getSimpleName();
	}
}
