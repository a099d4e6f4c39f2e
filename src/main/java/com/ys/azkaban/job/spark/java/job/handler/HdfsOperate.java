package com.ys.azkaban.job.spark.java.job.handler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Writes one output file line by line through Hadoop's FileSystem: the one that the path's scheme
 * names, or else the configured default (hdfs:// on the cluster, local paths on a local run).
 */
public class HdfsOperate {

    private static FSDataOutputStream out;

    public static void openHdfsFile(String path) throws IOException {
        Path file = new Path(path);
        FileSystem fs = file.getFileSystem(new Configuration());
        // An existing file is overwritten.
        out = fs.create(file, true);
    }

    public static void writeString(String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public static void closeHdfsFile() throws IOException {
        out.close();
    }
}
