package com.welnetra.master.ui.view;

/**
 * data to plot
 *
 */
public interface DataSeries {


	/**
	 * @return The data values.
	 */
	public float[] getValues();
	
	/**
	 * @return The data labels.
	 */
	public String getLabel(int position);
	
	/**
	 * @return Number of data in this series.
	 */
	public int getCount();

	/**
	 * Implementations define the unit and origin of this value.
	 */
	long getTimestamp();
}
