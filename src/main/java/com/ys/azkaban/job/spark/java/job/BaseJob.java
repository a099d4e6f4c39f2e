/*
 * Contract every Spark job implements, receiving the full command-line argument array.
 */
package com.ys.azkaban.job.spark.java.job;

public interface BaseJob {
    void process(String[] args) throws Exception;
}
