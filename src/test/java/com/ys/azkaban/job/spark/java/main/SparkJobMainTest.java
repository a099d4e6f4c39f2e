/*
 * Tests call SparkJobMain.main with a job name followed by that job's arguments, and feed it
 * inputs written to files in the TemporaryFolder. Jobs that print are checked through captured
 * stdout, and wordcount is checked through the file it writes. The hiveSql test first saves a
 * table in its own Hive-enabled session and stops it before the job runs. After each test, any
 * SparkContext still open is stopped.
 */
package com.ys.azkaban.job.spark.java.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ys.azkaban.job.spark.java.job.WordCountJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.spark.SparkConf;
import org.apache.spark.SparkContext;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job the way spark-submit does, through SparkJobMain, on a local master (spark.master
 * is set by the build).
 */
public class SparkJobMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unlike Runnable, this lets the lambdas passed to stdout throw checked exceptions.
     */
    private interface Run {
        void run() throws Exception;
    }

    /** Runs the job and returns what it printed to stdout. */
    private static String stdout(Run job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 is used both here and when decoding the buffer, so Chinese output compares
        // correctly.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            job.run();
        } finally {
            // System.out is restored even when the job throws, so later tests still print
            // normally.
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }

    /**
     * Writes text to a fresh temp file and returns its path; the rule deletes it after the test.
     */
    private String file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /** A job that fails before it stops its SparkContext must not break the next test. */
    @After
    public void stopSpark() {
        // getOrCreate returns a live context if one exists, otherwise it makes a new one; stopping
        // either leaves no context open.
        SparkContext.getOrCreate(new SparkConf().setAppName("cleanup")).stop();
    }

    @Test
    public void wordcountWritesPairCounts() throws Exception {
        String out = new File(tmp.getRoot(), "out.txt").getPath();
        SparkJobMain.main(new String[]{"wordcount", file("a b a\n"), out});
        // Lines are compared as sets, so the order of lines in the output file does not matter.
        assertEquals(new HashSet<>(Arrays.asList("(b  a): 2", "(a  b): 1", "(a  a): 1")),
                new HashSet<>(Files.readAllLines(new File(out).toPath())));
    }

    @Test
    public void rowlengthPrintsTotalLength() throws Exception {
        String in = file("ab\nxyz\n");
        // The expected 5 is 2 + 3 from "ab" and "xyz", so line breaks are not counted; an empty
        // file gives 0.
        assertTrue(stdout(() -> SparkJobMain.main(new String[]{"rowlength", in})).contains("总行数长度:5"));
        String empty = file("");
        assertTrue(stdout(() -> SparkJobMain.main(new String[]{"rowlength", empty})).contains("总行数长度:0"));
    }

    @Test
    public void hiveSqlPrintsTable() throws Exception {
        SparkSession spark = SparkSession.builder().appName("setup").enableHiveSupport().getOrCreate();
        StructType schema = new StructType().add("id", DataTypes.IntegerType).add("name", DataTypes.StringType);
        spark.createDataFrame(Arrays.asList(RowFactory.create(1, "ann"), RowFactory.create(2, null)), schema)
                .write().mode(SaveMode.Overwrite).saveAsTable("people");
        // The saved table outlives this session, and the job then builds its own session to read
        // it.
        spark.stop();

        String printed = stdout(() -> SparkJobMain.main(new String[]{"hiveSql", "people"}));
        // Each header cell is wrapped in pipes and each cell ends with a tab; the null name prints
        // as the text null.
        assertTrue(printed, printed.contains("|id|\t|name|\t\n"));
        assertTrue(printed, printed.contains("\n1\tann\t\n"));
        assertTrue(printed, printed.contains("\n2\tnull\t\n"));
    }

    @Test
    public void process2CountsLinesHoldingTheWord() throws Exception {
        System.setProperty("wordcount.master", "local[2]");
        String in = file("a cat\nconcat\ndog\n");
        String printed = stdout(() -> new WordCountJob().process2(new String[]{in, "cat"}));
        // "a cat" and "concat" both contain "cat" but "dog" does not, so the count is 2.
        assertTrue(printed, printed.contains("Lines with cat: 2"));
    }

    @Test
    public void process2RejectsBadArguments() throws Exception {
        WordCountJob job = new WordCountJob();
        // A missing path, a directory and a blank word; each is paired by index with its expected
        // message below.
        String[][] bad = {{"/no/such/file", "cat"}, {tmp.getRoot().getPath(), "cat"}, {file("cat\n"), " "}};
        String[] messages = {"请传入正确的文件路径", "请传入正确的文件路径", "请传入需要统计的单词"};
        for (int i = 0; i < bad.length; i++) {
            // The row goes into a local variable because the lambda cannot capture the changing i.
            String[] args = bad[i];
            assertEquals(messages[i], assertThrows(IllegalArgumentException.class, () -> job.process2(args)).getMessage());
        }
    }

    @Test
    public void badArgumentsThrow() {
        assertThrows(IllegalArgumentException.class, () -> SparkJobMain.main(new String[]{"nosuchjob"}));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> SparkJobMain.main(new String[]{"rowlength"}));
        assertEquals("参数不正确", e.getMessage());
    }
}
