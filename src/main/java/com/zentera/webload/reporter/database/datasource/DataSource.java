/*
 * Holds the points of several series over a shared x axis, such as time or load. A TreeMap keeps x
 * in ascending order, and each x maps to an array with one slot per series. Register series with
 * addSeries before adding values for them; when a series is added, every existing array is widened
 * to match. Iteration runs over the entries in x order. correctLoadSizeLastEntry moves the last x
 * down to the maximum load size that the database reports.
 */
package com.zentera.webload.reporter.database.datasource;

import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataSource implements IDataSource {
    /**
     * Value arrays are indexed by a series' original index; a slot stays null where that series
     * has no value at that x.
     */
    private SortedMap<Double,Double[]> data;
    private int numberOfSeries;
    private SeriesList seriesList;
    private MeasurementElement axis;

    public DataSource(MeasurementElement axis){
        this.axis=axis;
        data=new TreeMap<Double,Double[]>();
        seriesList=new SeriesList();
    }

    @Override
	public void add(int series, Double x, Double y) {
        Double[] list = data.get(x);
        if(list==null){
            // The array is sized by the series count at creation; addSeries widens the existing
            // ones.
            list=new Double[numberOfSeries];
            data.put(x,list);
        }
        list[series]=y;
    }
    
    @Override
	public int addSeries(MeasurementElement measurement) {
        int seriesListSize=seriesList.size();
        DataSourceSeries dataSourceSeries=new DataSourceSeries(measurement,seriesListSize);
        seriesList.add(dataSourceSeries);
        // Each x stored before this series gets a slot for it.
        for(Map.Entry<Double, Double[]> entry:data.entrySet())
            entry.setValue(Arrays.copyOf(entry.getValue(),seriesListSize+1));
    	setNumberOfSeries(seriesListSize+1);
		return seriesListSize;
    }

    @Override
	public Double get(int series, Double x) {
        Double[] list = data.get(x);
        if(list==null)
            return null;
        return list[series];
    }
    
    private void setNumberOfSeries(int numberOfSeries){
        this.numberOfSeries=numberOfSeries;
    }


    @Override
	public MeasurementElement getAxis() {
		return axis;
	}
   
    @Override
	public DataSourceSeries getSeries(int series) {
        return seriesList.get(series);
    }

    @Override
	public int getNumberOfSeries() {
        return numberOfSeries;
    }

    @Override
	public int getNotHiddenNum(){
    	// Visible series count: the total minus those the series list reports as hidden.
    	return numberOfSeries-seriesList.getHiddenMeasurementNum();
    }
    
    @Override
	public SeriesList getSeriesList() {
        return seriesList;
    }
    
    @Override
	public Iterator<Map.Entry<Double, Double[]>> iterator(){
        return data.entrySet().iterator();
    }

    @Override
	public Double firstKey() {
        // An empty source reports 0.0 as its first and last key.
        return data.isEmpty()?0:data.firstKey();
    }

    @Override
	public Double lastKey() {
        return data.isEmpty()?0:data.lastKey();
    }

    @Override
	public void correctLoadSizeLastEntry() throws SQLException{
    	// Builds a comma-separated list of every series' measurement id for the maximum-load-size
    	// query.
    	StringBuilder measurementIds = new StringBuilder();
        for(int i = 0; i < seriesList.size(); ++i) {
        	if(i != 0)
        		measurementIds.append(',');
        	measurementIds.append(seriesList.get(i).getMeasurement().getId());
        }

        // Example: keys end at 120 and the maximum is 100, so the values at 120 move to key 100.
        // If 100 is already a key, its array is replaced.
        double maxLoadSize = ServiceLocator.getDatabaseServiceProvider().getDatabase().getMaxLoadSize(measurementIds.toString());
        // Only the final x is moved down to the maximum load size, keeping its values; an empty
        // source stays as it is.
        if(!data.isEmpty() && maxLoadSize < data.lastKey()) {
	      	Double lastKey = data.lastKey();
	      	Double doubles[] = data.get(lastKey);
	      	data.remove(lastKey);
	      	data.put(maxLoadSize, doubles);
        }
    }
    
    @Override
	public int size(){
        return data.size();
    }

    @Override
	public void reset(){
        data.clear();
    }

    public static void main (String args[]){
        // Sets the series count directly. Series 1 then prints null at 20.1 and 80.1, and series 0
        // prints null at 0.1.
        DataSource dataSource=new DataSource(MeasurementElement.TIME_MEASUREMENT);
        dataSource.setNumberOfSeries(2);
        dataSource.add(0,20.1,22.22);
        dataSource.add(0,40.1,23.32);
        dataSource.add(0,60.1,55.22);
        dataSource.add(0,80.1,66.22);
        
        dataSource.add(1,0.1,43.32);
        dataSource.add(1,40.1,43.32);
        dataSource.add(1,60.1,65.22);
        Double[] valueList;
        for(Map.Entry<Double, Double[]> entry:dataSource){
            System.out.println("X="+entry.getKey());
            valueList=entry.getValue();
            for(int i=0;i<valueList.length;i++){
                System.out.print(" Series "+i+":"+valueList[i]);
            }
            System.out.println();            
        }
    }
}
