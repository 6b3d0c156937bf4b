package core;

/**
 * The engine's debug log under the name ExportDriver uses; LogUtil holds the behaviour.
 */
public class DebugLogger extends LogUtil {
}
