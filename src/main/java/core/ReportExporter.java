package core;

/**
 * Marks the engine's export driver (export.ExportDriver), the part that turns a loaded report form
 * into an exported file.
 */
public interface ReportExporter {
}
