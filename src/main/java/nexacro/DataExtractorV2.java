package nexacro;

/** The extractor for clients of the older Nexacro runtime: their data sets come in the same SSV form as V17's. */
public class DataExtractorV2 extends DataExtractorV17 {
}
