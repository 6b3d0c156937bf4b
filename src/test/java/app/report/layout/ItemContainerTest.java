package app.report.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import rules.AutofitRule;

/** A band's row and column delete rules: a new rule replaces every rule that names one of its items. */
class ItemContainerTest {

	@Test
	void aRuleReplacesEachRuleSharingAnItemWithIt() {
		ItemContainer band = new ItemContainer("DA", "DA", 0, 0, 500, 20, 0);
		band.addBinding(new AutofitRule(new String[] { "a" }, "rowdelete", "QTY = 0"));
		band.addBinding(new AutofitRule(new String[] { "b" }, "rowdelete", "QTY = 1"));
		AutofitRule both = new AutofitRule(new String[] { "a", "b" }, "coldelete", "QTY = 2");
		band.addBinding(both);
		assertEquals(List.of(both), band.getBindings());
	}
}
