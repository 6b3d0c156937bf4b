package model;

/**
 * The page setup under the name UbiViewer uses (ReportForm.getPageSetting()); the behaviour is
 * in PageSetup, so the same object serves both names.
 */
public class PageSetting extends PageSetup {
}
