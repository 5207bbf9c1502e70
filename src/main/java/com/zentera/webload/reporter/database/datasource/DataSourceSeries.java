/*
 * Carries one measurement's display state inside a data source: the index it was created at, its
 * color and dash style, its scale, and summary statistics such as average, min, max, standard
 * average and correlation. Formatted getters turn the statistics into text through one number
 * formatter. The SWT color is owned here: it is replaced through setColorByRGB and released by
 * dispose. Equality depends only on the measurement.
 */
package com.zentera.webload.reporter.database.datasource;

import com.zentera.webload.reporter.enums.DashStyle;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

public class DataSourceSeries {
	private static final int IMG_SIZE = 10;
	private final MeasurementElement measurement;
	/**
	 * Column of this series in the data arrays, fixed at creation even if the series list is later
	 * reordered.
	 */
	private final int originalIndex;
    private Color color;
    private String scale;

    private double average;
    private double min;
    private double max;
    private double stdAvrage;
    private DashStyle dashStyle;
    private Double correlation_coefficient;

    public DataSourceSeries(MeasurementElement measurement, int index) {
    	this.measurement = measurement;
        this.originalIndex = index;
    }
    
    public int getOriginalIndex() {
    	return originalIndex;
    }
    

	@Override
	public String toString(){
		return measurement.getFullName();
	}

	public void setStdAverage(double stdAvrage) {
		this.stdAvrage = stdAvrage;
	}

	public String getStdAverage(boolean isSyntefic) {
		return getFormated(stdAvrage, isSyntefic);
	}

	public String getAverageFormated(boolean isSyntefic) {
		return getFormated(average, isSyntefic);
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public String getMin(boolean isSyntefic) {
		return getFormated(min, isSyntefic);
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}
	
	public String getMaxFormated(boolean isSyntefic) {
		return getFormated(max, isSyntefic);
	}

	public void setMax(double max) {
		this.max = max;
	}
	

	/**
	 * Without a set scale, the scale reads as "1".
	 */
	public String getScale() {
		if(scale==null){
			return "1";
		}
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}
	
	
	public String getMeasurementName() {
		return measurement.toShortString();
	}

	public String getSesionName() {
		return measurement.getSessionName();
	}

	public String getTypeName() {
		return measurement.getStatistics().toShortString();
	}

	/**
	 * Picks a pattern by size. Values below 1000, including negatives, get up to three decimals:
	 * 12.3456 becomes "12.346". Below a million they get grouping and two decimals: 1234.567
	 * becomes "1,234.57". From a billion up with isSyntefic set they get exponent form. Anything
	 * else gets grouping and no decimals.
	 */
	private String getFormated(double number, boolean isSyntefic){
		String formatString = "###.###";
		
		if (!(number < 1000))
			if (number < 1000000)
				formatString = "###,###.##";
			else if (!(number < 1000000000) && isSyntefic)
				formatString = "#####E00";
			else
				formatString = "###,###,###";
		
		NumberFormat formatter = new DecimalFormat(formatString);
		return formatter.format(number);
	}

	public void setDashStyle(DashStyle dashStyle) {
    	this.dashStyle = dashStyle;
    }
    
    
    /**
     * Returns false and keeps the color when the RGB is unchanged. Otherwise it disposes the old
     * SWT color, because SWT colors hold native resources, and creates a new one on the device.
     */
    public boolean setColorByRGB(Device device, RGB rgb) {
    	if(color != null) {
    		if(color.getRGB().equals(rgb))
    			return false;
    		color.dispose();
    	}
    	color = new Color(device, rgb);
    	return true;
    }

	public Color getColor() {
		return color;
	}
    
    /**
     * Builds a 10×10 legend swatch, or returns null when no color is set.
     */
    public Image getColorImage() {
    	if(color == null)
    		return null;
    	BufferedImage bImage = new BufferedImage(IMG_SIZE, IMG_SIZE, BufferedImage.TYPE_INT_RGB);
    	
    	//copying from RGB class to int of RGB format in order to use with setRGB class
    	RGB rgb = color.getRGB();
    	int red = rgb.red;
    	int green = rgb.green;
    	int blue = rgb.blue;
    	// Packs the components into 0xRRGGBB; for example RGB(255,128,0) becomes 0xFF8000.
    	int rgbValue = (red << 16) | (green << 8) | blue;
    
    	if(dashStyle != null && !dashStyle.equals(DashStyle.SOLID)){
    		// drawing the line with specific style
    		Graphics2D graphics = bImage.createGraphics();
    		graphics.setBackground(new java.awt.Color(1f, 1f, 1f));
    		graphics.clearRect(0, 0, IMG_SIZE, IMG_SIZE);  
    		// The stroke is as wide as the image, so each dash of the horizontal line fills the
    		// full height on a white background.
    		graphics.setStroke(new BasicStroke(IMG_SIZE, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dashStyle.getDashPattern(), 0.0f));
    		graphics.setColor(new java.awt.Color(rgbValue));
    		graphics.drawLine(0, IMG_SIZE/2, IMG_SIZE, IMG_SIZE/2);
    	} else {
    		// color has solid style, just fill pixels
            int[] rgbArray = new int[IMG_SIZE * IMG_SIZE];
            Arrays.fill(rgbArray, rgbValue);
	    	bImage.setRGB(0, 0, IMG_SIZE, IMG_SIZE, rgbArray, 0, IMG_SIZE);
    	}

        return bImage;
    }

	/**
	 * Returns the magnitude only; getCorrelationDirection gives the sign, and a missing
	 * coefficient reads as 0.0.
	 */
	public double getCorrelationValue() {
		if(correlation_coefficient == null)
			return 0.0;
		return Math.abs(correlation_coefficient); 
	}
	
	public String getCorrelationFormated(boolean isSyntefic) {
		double correlationValue = 0.0;
		if(correlation_coefficient != null)
			correlationValue = Math.abs(correlation_coefficient); 
		return getFormated(correlationValue, isSyntefic);
	}
    
    public String getCorrelationDirection() {
		if(correlation_coefficient == null)
			return "N/A";
		if(correlation_coefficient > 0)
			return "Positive";
		if(correlation_coefficient < 0)
			return "Negative";
		return "None";
	}

	public void setCorrelationCoefficient(Double correlation_coefficient) {
		this.correlation_coefficient = correlation_coefficient;
	}

	/**
	 * Releases the SWT color and clears it, so repeated calls do nothing and getColorImage returns
	 * null afterwards.
	 */
	public void dispose() {
		if(color != null) {
			this.color.dispose();
			this.color = null;
		}
	}


	public MeasurementElement getMeasurement() {
		return measurement;
	}


	/**
	 * Uses only the measurement, matching equals, so two series with the same measurement but
	 * different indices or colors are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((measurement == null) ? 0 : measurement.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataSourceSeries other = (DataSourceSeries) obj;
		if (measurement == null) {
			if (other.measurement != null)
				return false;
		} else if (!measurement.equals(other.measurement))
			return false;
		return true;
	}
	
}
