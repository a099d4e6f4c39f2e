/*
 * Reads a text file and turns each line into ordered pairs of the words it contains. It counts how
 * often each pair occurs across the file, then prints the counts and passes each count line to
 * HdfsOperate for the target named by the third argument. Input lines and generated pairs are
 * first collected and printed on the driver for tracing. process2 is a separate routine that
 * counts the lines of a local file that contain a given word.
 */
package com.ys.azkaban.job.spark.java.job;

import com.ys.azkaban.job.spark.java.job.handler.HdfsOperate;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * Serializable so that the anonymous Spark functions below, which can reference this instance, can
 * be serialized when shipped to executors.
 */
public class WordCountJob implements BaseJob, Serializable {

    private static final Logger log = LoggerFactory.getLogger(WordCountJob.class);

    /**
     * Splits on a single space, so runs of spaces or a leading space yield empty-string words that
     * get paired like any other word.
     */
    private static final Pattern SPACE = Pattern.compile(" ");
    private static final String HDFS_URL = "hdfs://hdfs-cluster.example";

    @Override
    public void process(String[] args) throws Exception {
        // Needs the job name, the input path and the HDFS target; with fewer arguments the JVM
        // exits with status 1 instead of throwing.
        if (args.length < 3) {
            System.err.println("Usage: WordCount required business params is null!!!");
            System.exit(1);
        }

        SparkConf sparkConf = new SparkConf()
                .setAppName("azkaban.job.spark(wordcount-java).1")
                .set("spark.testing.memory", "471859200");

        JavaSparkContext ctx = new JavaSparkContext(sparkConf);

        JavaRDD<String> lines = ctx.textFile(args[1]);
        // collect runs a full job; because lines is not cached, the file is read again for the
        // word pipeline.
        List<String> linesList = lines.collect();
        linesList.forEach(str -> System.out.println("==" + str));
        JavaRDD<String> words = lines.flatMap(new FlatMapFunction<String, String>() {
            @Override
            public Iterator<String> call(String s) throws Exception {
                // Lowercases, then removes digits and punctuation. For example, Hi, 2 you! becomes
                // hi, two spaces, you, so the split gives hi, an empty word, and you.
                String newStr = s.toLowerCase().replaceAll("[\\d\\pP\\p{Punct}]", "");

                String[] wordResult = SPACE.split(newStr);
                List<String> wordNewResult = new ArrayList<>();
                // each entry: [word, "1" once a later duplicate has been marked as seen]
                String[][] result = new String[wordResult.length][2];


                // Every word starts unmarked; a mark of 1 means an equal word already emitted
                // pairs on its behalf.
                for (int i = 0; i < wordResult.length; i++) {
                    result[i][0] = wordResult[i];
                    result[i][1] = "0";
                }
                // Each unmarked word i emits (wi  wj) for every other position j and marks equal
                // words so they emit nothing themselves. For a b a: i=0 gives (a  b) and (a  a)
                // and marks index 2; i=1 gives (b  a) twice; i=2 is marked. A line with one word
                // or none yields no pairs, and the work is quadratic in the number of words per
                // line.
                for (int i = 0; i < wordResult.length; i++) {
                    for (int j = 0; j < wordResult.length; j++) {
                        if (i != j) {
                            // A marked word only passes its mark forward to later equal words and
                            // adds no pairs.
                            if (result[i][1].equals("1")) {
                                if (i < j) {
                                    if (result[i][0].equals(result[j][0])) {
                                        result[j][1] = "1";
                                    }
                                }
                            } else {
                                if (!result[i][0].equals(result[j][0])) {
                                    wordNewResult.add("(" + result[i][0] + "  " + result[j][0] + ")");
                                } else {
                                    result[j][1] = "1";
                                    wordNewResult.add("(" + result[i][0] + "  " + result[j][0] + ")");
                                }
                            }
                        }
                    }
                }

                return wordNewResult.iterator();
            }
        });
        // Collects every pair to the driver; because words is not cached, the flatMap is computed
        // again for the counting below.
        List<String> wordsList = words.collect();
        wordsList.forEach(str -> System.out.println(str));
        JavaPairRDD<String, Integer> ones = words.mapToPair(new PairFunction<String, String, Integer>() {
            @Override
            public Tuple2<String, Integer> call(String s) {
                return new Tuple2<String, Integer>(s, 1);
            }
        });

        // Sums the 1s for each identical pair string, so a b a ends with (a  b)=1, (a  a)=1 and (b
        // a)=2.
        JavaPairRDD<String, Integer> counts = ones.reduceByKey(new Function2<Integer, Integer, Integer>() {
            @Override
            public Integer call(Integer i1, Integer i2) {
                return i1 + i2;
            }
        });

        // The three static HdfsOperate calls take no handle, so they rely on this order: open
        // before the writeString loop, close after it.
        HdfsOperate.openHdfsFile(args[2]);
        List<Tuple2<String, Integer>> output = counts.collect();
        for (Tuple2<?, ?> tuple : output) {
            System.out.println(tuple._1() + ": " + tuple._2());
            HdfsOperate.writeString(tuple._1() + ": " + tuple._2());
        }
        // The Spark context is stopped before the HDFS output is closed; all counts are already on
        // the driver by then.
        ctx.stop();
        HdfsOperate.closeHdfsFile();

    }

    public void process2(String[] args) {
        // Expects the local file path in args[0] and the word in args[1], unlike process, which
        // starts reading at index 1.
        if (args == null || args.length < 2)
            throw new IllegalArgumentException("参数不正确，请传入文件地址和需要统计的单词");
        String filePath = args[0];
        File temp = new File(filePath);
        // The check uses the driver's local file system, so the path must exist there even though
        // Spark then reads it through textFile.
        if (!temp.exists() || temp.isDirectory())
            throw new IllegalArgumentException("请传入正确的文件路径");
        String countWord = args[1];
        if (countWord == null || countWord.trim().isEmpty())
            throw new IllegalArgumentException("请传入需要统计的单词");

        // The master comes from the wordcount.master system property, with a fixed standalone
        // master URL as fallback.
        SparkConf conf = new SparkConf().setAppName("azkaban.job.spark(wordcount)").setMaster(System.getProperty("wordcount.master", "spark://10.0.0.83:7077"));
        @SuppressWarnings("resource")
        JavaSparkContext sc = new JavaSparkContext(conf);
        JavaRDD<String> logData = sc.textFile(filePath).cache();

        // Matches the word as a substring, so cat also matches lines containing category; a line
        // counts once however often the word appears in it.
        long num = logData.filter(new Function<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return s.contains(countWord);
            }
        }).count();
        System.out.println("Lines with " + countWord + ": " + num);
        sc.stop();
    }

}
