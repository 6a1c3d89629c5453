/*
 * Implements NasConnection over one S3 bucket, fixed at construction, and uses each relative path
 * directly as an object key; every operation goes through a single AmazonS3 client that close
 * shuts down. Writes go through a local temp file handed to AmazonS3OutputStream, rename is a copy
 * followed by a delete, and a directory is an empty object whose key ends in a slash.
 */
package com.syratec.storage.impl;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.util.AmazonS3Util;
import com.syratec.util.FileUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.jboss.logging.Logger;

public class AmazonS3NasConnection implements NasConnection {
	private static final Logger LOG = Logger.getLogger(AmazonS3NasConnection.class);
	
	private final String accessKey;
	
	private final String secretKey;
	
	private final String bucketName;

	private final AmazonS3 s3;
	
	private String tempDir = null;
	
	/**
	 * Reads the bucket from the NAS DNS name field, and the static access key and secret key from
	 * its FTP user name and password.
	 */
	public AmazonS3NasConnection(NASValue nasValue) throws IOException {		
		bucketName = AmazonS3Util.normalizeBucket(nasValue.getFtpDnsname());
		accessKey = nasValue.getFtpUsername();
		secretKey = nasValue.getFtpPassword();
		
		// Global bucket access lets the client reach a bucket in any region, although only the
		// default region is set here.
		AmazonS3ClientBuilder s3ClientBuilder = AmazonS3ClientBuilder
		        .standard()
		        .withRegion(Regions.DEFAULT_REGION)
		        .withForceGlobalBucketAccessEnabled(true)
		        .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)));
		// A null configuration leaves the SDK defaults in place.
		ClientConfiguration client = AmazonS3Util.getClientConfiguration();
		if (client != null) {
			s3ClientBuilder.withClientConfiguration(client);
		}
		s3 = s3ClientBuilder.build();		
	}

	/**
	 * Takes a ready client, so no credentials are stored.
	 */
	@VisibleForTesting
	protected AmazonS3NasConnection(NASValue nasValue, AmazonS3 amazonS3) {
		bucketName = AmazonS3Util.normalizeBucket(nasValue.getFtpDnsname());
		accessKey = null;
		secretKey = null;
		s3 = amazonS3;
	}
	
	@Override
	public void close() throws IOException {
		s3.shutdown();
	}
	
	@Override
	public boolean delete(String relativePath) throws IOException {
		// Any failure is logged and reported as false rather than thrown.
		try {
			s3.deleteObject(bucketName, relativePath);
			return true;
		} catch (Exception e) {
			LOG.error("Exception in delete(" + bucketName + ", " + relativePath + ")", e);
			return false;
		}
	}

	@Override
	public int deleteEmptyFolders(String relativePath, long moreThenTs) throws IOException {
		return 0;
	}
	
	@Override
	public boolean exists(String relativePath) {
		return s3.doesObjectExist(bucketName, relativePath);
	}

	@Override
	public boolean mkdirs(String relativePath) throws IOException {
		// S3 has no folders, so "a/b", for example, becomes an empty object with key "a/b/".
		String path = relativePath;
		if (!path.endsWith("/")) {
			path += "/";
		}
		s3.putObject(bucketName, path, "");
		return true;
	}
	
	@Override
	public boolean ping() {
		return s3.doesBucketExistV2(bucketName);
	}

	@Override
	public InputStream read(String relativePath) throws IOException, FileNotFoundException {
		return s3.getObject(bucketName, relativePath).getObjectContent();
	}
	
	@Override
	public InputStream read(String relativePath, long offset) throws IOException, FileNotFoundException {
		InputStream is = s3.getObject(bucketName, relativePath).getObjectContent();
		// Loops because skip may skip fewer bytes than asked; when skip returns 0 a single byte is
		// read, and the loop stops at the end of the stream.
		for (long n = 0, s; n < offset; n += s) {
			s = is.skip(offset - n);
			if (s <= 0) {
				if (is.read() < 0) {
					break;
				}
				s = 1;
			}
		}
		// The stream is left at the offset, or at its end when the object is shorter than the
		// offset.
		return is;
	}
	
	@Override
	public boolean rename(String relativeFrom, String relativeTo) throws IOException {
		// The source is deleted only after copyObject returns a result, so the destination exists
		// before the source goes away; if the delete then fails, the method returns false with
		// both objects present.
		return s3.copyObject(new CopyObjectRequest(bucketName, relativeFrom, bucketName, relativeTo)) != null && delete(relativeFrom);
	}
	
	@Override
	public long size(String relativePath) throws IOException {
		// Reads the length from object metadata without fetching the content.
		return s3.getObjectMetadata(bucketName, relativePath).getContentLength();
	}
	
	@Override
	public OutputStream write(String relativePath) throws IOException {
		// The temp file prefix is the path with separators turned into '-', so "a/b.wav" gives
		// "a-b.wav"; the suffix is a random four-digit number from 0000 to 9998.
		final File tmpFilename = Files.createTempFile(Paths.get(getVccTempDir()), relativePath.replace(File.separatorChar, '-').replace('/', '-'), String.format("%04d", new Random().nextInt(9999))).toFile();
		LOG.debug("tmpFilename = " + tmpFilename);
		return new AmazonS3OutputStream(s3, bucketName, relativePath, tmpFilename);
	}

	@Override
	public String toUrl() {
		return "s3://" + bucketName;
	}

	@VisibleForTesting
	protected String getVccTempDir() {
		// Resolves the shared temp directory once and caches it; a value set through setVccTempDir
		// takes precedence.
		String dir = tempDir;
		if (dir == null) {
			dir = FileUtils.getVccTempDir().toString();
			tempDir = dir;
		}
		return dir;
	}

	@VisibleForTesting
	protected void setVccTempDir(final String dir) {
		tempDir = dir;
	}

	@Override
	public String[] listDir(String path) throws IOException {
		return new String[0];
	}
}
