package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

import java.util.Comparator;

/**
 * Comparator for Series sorting
 *
 */
public interface MeasurementComparator extends Comparator<DataSourceSeries> {
	   
    /**
     * Compares its two series for order. Returns a negative integer, zero, or a positive integer as the first series 
     * is less than, equal to, or greater than the second. In the foregoing description, the notation sgn(expression) designates
     * the mathematical signum function, which is defined to return one of -1, 0, or 1 according to whether the value of 
     * expression is negative, zero or positive.
     * 
     * @param first the first series to be compared.
     * @param second the second series to be compared. 
     * @return a negative integer, zero, or a positive integer as the first series is less than, equal to, or greater than the second.
     */
    int compare(DataSourceSeries first, DataSourceSeries second);
    
    /**
     * Sets the sorting direction
     * 
     * @param isAccending the sorting direction, true for accending and false for descending.
     */
    void setAccending(boolean isAccending);
}
