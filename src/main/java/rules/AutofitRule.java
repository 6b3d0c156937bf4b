package rules;

import java.util.Arrays;

/**
 * A row or column delete rule of a container: when the condition evaluates to "true", the rows
 * ("rowdelete") or columns ("coldelete") the items fill are removed.
 */
public class AutofitRule implements Cloneable {

	private String[] itemIds;
	private String action;
	private String condition;

	public AutofitRule(String[] itemIds, String action, String condition) {
		this.itemIds = itemIds;
		this.action = action;
		this.condition = condition;
	}

	public String[] getItemIds() {
		return itemIds;
	}

	/** "rowdelete" or "coldelete". */
	public String getAction() {
		return action;
	}

	/** Expression; the action is taken when it evaluates to "true". */
	public String getCondition() {
		return condition;
	}

	@Override
	public Object clone() {
		try {
			AutofitRule obj = (AutofitRule) super.clone();
			obj.itemIds = itemIds == null ? null : (String[]) itemIds.clone();
			return obj;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AutofitRule)) {
			return false;
		}
		AutofitRule rule = (AutofitRule) obj;
		return Arrays.equals(itemIds, rule.itemIds) && eq(action, rule.action) && eq(condition, rule.condition);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(itemIds) * 31 + (action == null ? 0 : action.hashCode());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
