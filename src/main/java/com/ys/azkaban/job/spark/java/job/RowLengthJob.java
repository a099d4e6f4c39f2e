/*
 * Computes the total character length of all lines in a text file given as the second argument.
 * process checks the argument count and hands off to exeByExternalFile, which maps each line to
 * its length and folds the lengths into a sum printed on the driver. exeByExternalFile2 does the
 * same computation with lambdas. exeByInternalList sums a fixed in-memory list on a local master,
 * using nested function classes for its map and reduce steps.
 */
package com.ys.azkaban.job.spark.java.job;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.storage.StorageLevel;

/**
 * Serializable so that the anonymous Function objects created in instance methods, which can hold
 * a reference to this job, can be serialized when Spark ships them to executors.
 */
public class RowLengthJob implements BaseJob, Serializable {


    @Override
    public void process(String[] args) throws Exception {
        // Fewer than two arguments throws, because args[1] holds the input path and args[0] the
        // job name.
        if (args.length < 2) {
            throw new IllegalArgumentException("参数不正确");
        } else
            this.exeByExternalFile(args);
    }

    private void exeByExternalFile(String[] args) {

        SparkConf conf = new SparkConf();
        conf.set("spark.testing.memory", "471859200");
        conf.setAppName("azkaban.job.spark(rowlength-java).1");


        // Create a Java version of the Spark Context
        try (JavaSparkContext sc = new JavaSparkContext(conf)) {
            System.out.println(sc);
            String dataPath = args[1];
            // textFile splits on line breaks, so the lengths exclude line terminators.
            JavaRDD<String> lines = sc.textFile(dataPath);
            JavaRDD<Long> lineLengths = lines.map(new Function<String, Long>() {
                @Override
                public Long call(String s) {
                    // This print runs inside the map task, so outside local mode it appears in
                    // executor logs rather than on the driver console.
                    System.out.println("每行长度:" + s.length());
                    return (long) s.length();
                }
            });
            // Folds from 0, so an empty input file gives 0.
            long totalLength = lineLengths.fold(0L, new Function2<Long, Long, Long>() {
                @Override
                public Long call(Long a, Long b) {
                    return a + b;
                }
            });
            // For lines ab and cde, the map gives 2 and 3 and the fold gives 5.
            System.out.println("总行数长度:" + totalLength);

            lineLengths.persist(StorageLevel.MEMORY_ONLY());
        }

    }

    private void exeByExternalFile2(String[] args) {

        SparkConf conf = new SparkConf();
        conf.set("spark.testing.memory", "471859200");
        conf.setAppName("azkaban.job.spark(rowlength-java).2");

        // Create a Java version of the Spark Context
        try (JavaSparkContext sc = new JavaSparkContext(conf)) {
            System.out.println(sc);
            String dataPath = args[1];
            JavaRDD<String> lines = sc.textFile(dataPath);
            // Lambdas work here because Function is a serializable single-method interface.
            JavaRDD<Long> lineLengths = lines.map(s -> (long) s.length());
            long totalLength = lineLengths.fold(0L, (a, b) -> a + b);
            System.out.println("总长度" + totalLength);
            lineLengths.persist(StorageLevel.MEMORY_ONLY());
        }

    }

    private void exeByInternalList() {
        SparkConf conf = new SparkConf();
        conf.set("spark.testing.memory", "471859200");
        // The three-argument constructor fixes the master to local and sets the app name,
        // overriding any master in conf.
        try (JavaSparkContext sc = new JavaSparkContext("local", "First Spark App", conf)) {
            System.out.println(sc);
            List<Integer> data = Arrays.asList(1, 2, 3, 4, 5);
            JavaRDD<Integer> distData = sc.parallelize(data);
            JavaRDD<Integer> lineLengths = distData.map(new GetLength2());
            // The identity map followed by reduce gives 1+2+3+4+5 = 15; reduce has no zero value,
            // so it would throw on an empty list.
            int totalLength = lineLengths.reduce(new Sum2());
            System.out.println("总和" + totalLength);
            lineLengths.persist(StorageLevel.MEMORY_ONLY());
        }
    }

    /**
     * Integer addition wraps silently past Integer.MAX_VALUE.
     */
    static class Sum2 implements Function2<Integer, Integer, Integer> {
        @Override
        public Integer call(Integer a, Integer b) {
            return a + b;
        }
    }

    /**
     * Returns its input unchanged, so mapping with it only yields a new RDD with the same values.
     */
    static class GetLength2 implements Function<Integer, Integer> {
        @Override
        public Integer call(Integer a) throws Exception {
            return a;
        }
    }

    static class Sum implements Function2<Integer, Integer, Integer> {
        @Override
        public Integer call(Integer a, Integer b) {
            return a + b;
        }
    }

    /**
     * Counts UTF-16 chars of the line, not bytes.
     */
    static class GetLength implements Function<String, Integer> {
        @Override
        public Integer call(String s) {
            return s.length();
        }
    }

}
