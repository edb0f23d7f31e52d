package com.rentavik.lib.component.networkcomponent;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
  * Base class for different networks configurators. 
  * During instantiation it receives a customer parameters for this network (from server side)
  * After calling a constructor instance should be ready for configuring a network-specific configuration objects (for now we have an AdRequest for Admob).  
  *
  */
public abstract class AbstractNetworkConfigurator <T> implements INetworkConfigurator<T> {

	/**
	 * Parse string parameters from server into state this {@link AbstractNetworkConfigurator} instance. Should throw an exception if require parameter that absent or wrong.    
	 * 
	 * @param paramsFromServer params dictionary that represents params received from server. 
	 * 							May contains string/typed fields instances.
	 * @throws IllegalArgumentException parameters doesn't match supposed parameters scheme. 
	 */
	@Override
	abstract public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException ;
	
	/**
	 * Pass this instance parsed parameters to provided configuration object.
	 * 
	 * @param objConfigure — configuration object of specified type instance. Should not be null.  
	 */
	@Override
	abstract public void configure(T objConfigure) ;
    
	/**
	 * Calculates the age in years of a user born on the given date.
	 * 
	 * @return age in years of a user since provided date.
	 * @param dateOfBirth — date of birth of the user; a missing date counts as today.
	 * @throws IllegalArgumentException if the date of birth lies in the future.
	 * 
	 */
    protected static int getAge(final Date dateOfBirth) 
    {
        // Both calendars start at the current time, so a null date of birth leaves birth equal to
        // today and yields age 0.
        final GregorianCalendar today = new GregorianCalendar();
        final GregorianCalendar birth = new GregorianCalendar();
        if (dateOfBirth != null) {
            birth.setTime(dateOfBirth);
        }
        final int todayYear  = today.get(java.util.GregorianCalendar.YEAR);
        // Calendar months are zero-based; adding 1 keeps both months on the same 1 to 12 scale for
        // the comparison below.
        final int todayMonth = today.get(java.util.GregorianCalendar.MONTH) + 1;
        final int todayDay   = today.get(java.util.GregorianCalendar.DATE);
        final int birthMonth = birth.get(java.util.GregorianCalendar.MONTH) + 1;
        // Raw year difference, corrected below when this year's birthday is still ahead: born 20
        // Dec 2000, today 1 Jun 2020 gives 20, then 19.
        int age =  todayYear - birth.get(java.util.GregorianCalendar.YEAR);

        // the birthday of this year has not been reached yet
        if (todayMonth < birthMonth || todayMonth == birthMonth && todayDay < birth.get(java.util.GregorianCalendar.DAY_OF_MONTH)) {
        	age--; 
        }

        // Only a date of birth later than today can reach this, since the decrement lowers a zero
        // difference to -1 at most.
        if (age < 0)throw new IllegalArgumentException("Age < 0");
        
        return age;
    }


}
