package com.quadebex.common.util;

import java.util.Hashtable;

/**
 * Called after each export with the export type (URF, PDF, XLS, ...), a reserved string, the
 * output files and the report arguments, e.g. to hand the files to a DRM system. Implementations
 * are named in a setting and created by reflection (public no-arg constructor).
 */
public interface ExportEndImpl {

	boolean exportEnd(String type, String reserved, String[] files, Hashtable args) throws Exception;
}
