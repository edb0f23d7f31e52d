package com.rentavik.lib.constants;

/**
 * All primitives describing date format.
 * 
 */
public final class DateStringFormat {

	/**
	 * Private so this holder of format patterns is never instantiated.
	 */
	private DateStringFormat() { 
	}

	/**
	 * 'dd/MM/yyyy' - day of month/month of year/year (4 digits e.g. 27/12/2009)
	 */
	public static final String DD_SLASH_MM_SLASH_YYYY = "dd/MM/yyyy";

	/**
	 * 'dd-MM-yyyy' - day of month-month of year-year (4 digits e.g. 27-12-2009)
	 */
	public static final String DD_HYPHEN_MM_HYPHEN_YYYY = "dd-MM-yyyy";

	/**
	 * 'MM/dd/yyyy' - month of year/day of month/year (4 digits e.g. 12/27/2009)
	 */
	public static final String MM_SLASH_DD_SLASH_YYYY = "MM/dd/yyyy";

	/**
	 * 'MM-dd-yyyy' - month of year-day of month-year (4 digits e.g. 12-27-2009)
	 */
	public static final String MM_HYPHEN_DD_HYPHEN_YYYY = "MM-dd-yyyy";

	/**
	 * 'ddMMyyyy' - day of month/month of year/year (4 digits e.g. 27122009)
	 */
	public static final String DDMMYYYY = "ddMMyyyy";

	/**
	 * 'yyyyMMdd' - year/month of year/day of month (4 digits e.g. 20091227)
	 */
	public static final String YYYYMMDD = "yyyyMMdd";
}
