package com.quadebex.common.aws;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the S3 client and the S3 service, which can't be had here (loaded by name by UbiService and
 * UbiService4). The bucket is a folder on this machine: the bucket name of the config (S3Info@bucketName) is its
 * path. An object key ("results/.../urf/a.xml", with or without a leading '/') is a file path below that folder.
 * The access and secret keys are kept and not checked.
 */
public class S3ClientUtil {

	public S3ClientUtil(String accessKey, String secretKey) {
	}

	public boolean doesBucketExist(String bucket) {
		return new File(bucket).isDirectory();
	}

	public boolean doesObjectExist(String bucket, String key) {
		return object(bucket, key).isFile();
	}

	/** Copies every file of the local folder under the key prefix. */
	public void fileUploadAll(String bucket, String prefix, String localDir) throws IOException {
		File[] files = new File(localDir).listFiles(File::isFile);
		if (files == null) {
			throw new IOException("No folder " + localDir);
		}
		for (File file : files) {
			fileUpload(bucket, prefix, file);
		}
	}

	/** Copies every object under the key prefix into the local folder. */
	public void fileDownloadAll(String bucket, String prefix, String localDir) throws IOException {
		File[] objects = object(bucket, prefix).listFiles(File::isFile);
		if (objects == null) {
			throw new IOException("No objects under " + prefix);
		}
		for (File object : objects) {
			fileDownload(bucket, prefix, object.getName(), localDir);
		}
	}

	public void fileUpload(String bucket, String prefix, File file) throws IOException {
		File object = object(bucket, prefix + "/" + file.getName());
		object.getParentFile().mkdirs();
		Files.copy(file.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void fileDownload(String bucket, String prefix, String name, String localDir) throws IOException {
		new File(localDir).mkdirs();
		Files.copy(object(bucket, prefix + "/" + name).toPath(), new File(localDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private File object(String bucket, String key) {
		String path = key.replace('\\', '/').replaceAll("/+", "/");
		return new File(bucket, path.startsWith("/") ? path.substring(1) : path);
	}
}
