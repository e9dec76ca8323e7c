package work.mainmy;

import work.actor.Unit;

/**
 * Rule used by ActionHandler's player list filter (family 145, mode 5) together with
 * Unit.getReserve() > 0. No code in the tree shows what makes a unit busy, so no unit is.
 */
public class UnitRules {

	public static boolean isUnitBusy(Unit unit) {
		return false;
	}
}
