/*
 * Holds one venue's details for display: name and ids, address and location text, rating and price
 * as strings, phone and opening-hours arrays, amenity flags, nested places, offers and sibling
 * outlets, and coordinates. calculateDistance is the only method with logic: it measures from a
 * given position to the stored latitude and longitude through Android's Location and keeps the
 * result in distance, which getDistance returns. Coordinates should be set before
 * calculateDistance runs, and until it runs distance reads 0.
 */
package com.valrilia.www.models;

import android.location.Location;

import java.util.List;

public class Venue{

    /**
     * rating, priceRange and openStatus are kept as strings, not numbers.
     */
    private String name, entityId, openStatus, address, priceRange, pageUrl, rating, specialities, id, location, coverImageUrl, type;
	/**
	 * distance is in kilometres once calculateDistance runs, -1 when it could not be measured, and
	 * 0 before any call.
	 */
	private double distance, latitude, longitude;
    private String[] phoneNumbers, openingHours;
    private List<Place> places;
    private List<Offer> offers;
    private List<SiblingOutlet> siblingOutlets;
	private boolean bookingAvailable, acAvailable, cardAvailable, wifiAvailable, smokingZone, liked, reservationAvailable;

	public String getId(){
		return this.id;
	}

	public void setLatitude(double latitude){
		this.latitude = latitude;
	}

	/**
	 * Call after setLatitude and setLongitude; otherwise the venue side reads 0,0 and the distance
	 * is measured to that point.
	 */
	public void calculateDistance(double currentLatitude, double currentLongitude){

		// coordinates of 1000 or more mean no current location is known
		if(!(currentLatitude >= 1000) && !(currentLongitude >= 1000)){
			// The provider names given to Location are only labels; the distance uses just the
			// coordinates set on each object.
			Location crntLocation = new Location("crntlocation");
			crntLocation.setLatitude(currentLatitude);
			crntLocation.setLongitude(currentLongitude);

			Location venueLocation = new Location("newlocation");
			venueLocation.setLatitude(this.latitude);
			venueLocation.setLongitude(this.longitude);

			try{
				// distanceTo returns metres as a float, so dividing by 1000 gives kilometres, e.g.
				// 2500 m becomes 2.5.
				this.distance = crntLocation.distanceTo(venueLocation)/1000;
			} catch (Exception e){
				e.printStackTrace();
				// Any exception leaves -1, the same value as a missing current position.
				distance = -1;
			}
		} else {
			// -1 lets callers tell an unknown distance from a measured one, since a measured
			// distance is never negative.
			distance = -1;
		}
	}

    public void setId(String id){
        this.id = id;
    }

    /**
     * Keeps the caller's list itself; getPlaces, getOffers and getSiblingOutlets likewise return
     * the stored lists.
     */
    public void setPlaces(List<Place> places){
        this.places = places;
    }

    public void setWifiAvailable(boolean wifiAvailable){
        this.wifiAvailable = wifiAvailable;
    }

    public void setPhoneNumbers(String[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getName(){
        return this.name;
    }

	public void setLongitude(double longitude){
        this.longitude = longitude;
    }

	public void setEntityId(String entityId){
        this.entityId = entityId;
    }

	public void setOffers(List<Offer> offers){
        this.offers = offers;
    }

    public void setCardAvailable(boolean cardAvailable){
        this.cardAvailable = cardAvailable;
    }

	public void setOpeningHours(String[] openingHours){
        this.openingHours = openingHours;
    }

	public String getLocation(){
		return this.location;
	}

	public void setName(String name){
        this.name = name;
    }

	public void setSiblingOutlets(List<SiblingOutlet> siblingOutlets){
        this.siblingOutlets = siblingOutlets;
    }

	public void setSmokingZone(boolean smokingZone){
        this.smokingZone = smokingZone;
    }

	public void setLocation(String location){
        this.location = location;
    }

	public void setAcAvailable(boolean acAvailable){
        this.acAvailable = acAvailable;
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getPageUrl(){
        return pageUrl;
    }

	public void setPageUrl(String pageUrl){
        this.pageUrl = pageUrl;
    }

	public void setReservationAvailable(boolean reservationAvailable){
        this.reservationAvailable = reservationAvailable;
    }

	public String getType(){
		return this.type;
	}

	public void setType(String type){
        this.type = type;
    }

	public void setLiked(boolean liked){
        this.liked = liked;
    }

	public String getSpecialities(){
		return this.specialities;
	}

	public void setSpecialities(String specialities){
        this.specialities = specialities;
    }

	public void setBookingAvailable(boolean bookingAvailable){
        this.bookingAvailable = bookingAvailable;
    }

	public List<Place> getPlaces(){
		return this.places;
	}

	public void setAddress(String address){
        this.address = address;
    }

	public String getAddress(){
		return this.address;
	}

	public void setCoverImageUrl(String coverImageUrl){
        this.coverImageUrl = coverImageUrl;
    }

	public double getLatitude(){
		return  this.latitude;
	}

	public void setRating(String rating){
        this.rating = rating;
    }

	public double getLongitude(){
		return  this.longitude;
	}

	public void setPriceRange(String priceRange){
        this.priceRange = priceRange;
    }

	public void setOpenStatus(String openStatus){
        this.openStatus = openStatus;
    }

	public boolean isWifiAvailable(){
		return this.wifiAvailable;
	}

	public boolean isCardAvailable(){
		return this.cardAvailable;
	}

	public boolean isSmokingZone(){
		return this.smokingZone;
	}

	public boolean isAcAvailable(){
		return this.acAvailable;
	}

	public boolean isReservationAvailable(){
		return this.reservationAvailable;
	}

	public String getCoverImageUrl(){
		return this.coverImageUrl;
	}

	public String[] getOpeningHours(){
		return this.openingHours;
	}

	public boolean isLiked() {
		return this.liked;
	}

	public List<Offer> getOffers(){
		return this.offers;
	}

	public List<SiblingOutlet> getSiblingOutlets(){
		return this.siblingOutlets;
	}

	public double getDistance() {
		return distance;
	}

	public String getRating() {
		return rating;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public String getOpenStatus() {
		return openStatus;
	}
}
