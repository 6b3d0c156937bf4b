package nexacro;

import html.HtmlRuntimeReport;

/** The runtime report of a Nexacro client; the behaviour is in HtmlRuntimeReport. */
public class NexacroRuntimeReport extends HtmlRuntimeReport {
}
