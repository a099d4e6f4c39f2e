/*
 * Runs a Hive-backed select over the whole table named by the second argument and pulls every row
 * to the driver. It then renders the result as text, with pipe-wrapped column names as a header
 * row and tab-separated values below. The text is both logged and printed to stdout before the
 * session is stopped.
 */
package com.ys.azkaban.job.spark.java.job;

import java.util.ArrayList;
import java.util.List;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiveSQLJob implements BaseJob {


    private static final Logger log = LoggerFactory.getLogger(HiveSQLJob.class);

    @Override
    public void process(String[] args) throws Exception {

        SparkSession sparkSession = SparkSession
                .builder()
                .appName("azkaban.job.spark(hive_select).1")
                .config("spark.testing.memory", "471859200")
                .enableHiveSupport()
                .getOrCreate();

        // args[1] is concatenated unquoted into the statement; args[0] holds the job selector
        // passed through from the driver.
        String sql="select * from "+args[1];
        Dataset<Row> ds=sparkSession.sql(sql);
        String[] columns=ds.columns();
        // collect loads the entire result on the driver, so driver memory use grows with table
        // size.
        Row[] rows=(Row[])ds.collect();
        List<List<Object>> rowrt=new ArrayList<>();
        for(Row row: rows){
            List<Object> objects=new ArrayList<>();
            for(int i=0;i<row.length();i++){
                objects.add(row.get(i));
            }
            rowrt.add(objects);
        }

        StringBuilder sb=new StringBuilder();
        for(String column:columns){
            // Each header cell looks like |id| followed by a tab; values below are tab-joined, and
            // a null value prints as null.
            sb.append("|"+column+"|"+"\t");
        }
        sb.append("\n");
        for(List<Object> row:rowrt){
            for(Object obj:row){
                sb.append(obj+"\t");
            }
            sb.append("\n");
        }

        sb.append("\n");

        log.info("================ 输出内容：{}",sb.toString());
        System.out.println("查询类容:"+sb.toString());

        sparkSession.stop();
    }

}
