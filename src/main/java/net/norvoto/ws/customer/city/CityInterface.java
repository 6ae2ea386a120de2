/*
 * Accessor contract for a city's id, postcode, city name and state.
 */
package net.norvoto.ws.customer.city;

public interface CityInterface {

	Integer getId();

	void setId( Integer id );

	String getPostcode();

	void setPostcode( String postcode );

	String getCityName();

	void setCityName( String cityName );

	String getState();

	void setState( String state );

}
