package com.valrilia.www.models;

import android.location.Location;

import java.util.List;

/**
 * Arrays and lists are stored and returned as the same objects, not copies. Until
 * calculateDistance runs, getDistance returns 0.
 */
public class Venue{

    private String name, city, coverUrl, description, email, imageUrl, menuUrl, hours, id, phone, summary, website;
	private double distance, latitude, longitude;
    private String[] categories, features;
    private List<Place> places;
    private List<Offer> offers;
    private List<SiblingOutlet> siblingOutlets;
	private boolean claimed, delivers, featured, open, reservable, verified, wifi;

	public String getId(){
		return this.id;
	}

	public void setLatitude(double latitude){
		this.latitude = latitude;
	}

	/**
	 * Sets distance in kilometres from the given point to this venue, or -1 when unknown; set
	 * latitude and longitude first, since unset ones are 0.
	 */
	public void calculateDistance(double currentLatitude, double currentLongitude){

		// coordinates of 1000 or more mean no current location is known
		if(!(currentLatitude >= 1000) && !(currentLongitude >= 1000)){
			Location crntLocation = new Location("crntlocation");
			crntLocation.setLatitude(currentLatitude);
			crntLocation.setLongitude(currentLongitude);

			Location venueLocation = new Location("newlocation");
			venueLocation.setLatitude(this.latitude);
			venueLocation.setLongitude(this.longitude);

			try{
				// distanceTo gives metres as a float; dividing by 1000 in float gives kilometres,
				// e.g. 2500 m becomes 2.5, with float precision.
				this.distance = crntLocation.distanceTo(venueLocation)/1000;
			} catch (Exception e){
				e.printStackTrace();
				// -1 marks an unknown distance, the same value used when no current location is
				// known.
				distance = -1;
			}
		} else {
			distance = -1;
		}
	}

    public void setId(String id){
        this.id = id;
    }

    public void setPlaces(List<Place> places){
        this.places = places;
    }

    public void setOpen(boolean open){
        this.open = open;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String getName(){
        return this.name;
    }

	public void setLongitude(double longitude){
        this.longitude = longitude;
    }

	public void setCity(String city){
        this.city = city;
    }

	public void setOffers(List<Offer> offers){
        this.offers = offers;
    }

    public void setFeatured(boolean featured){
        this.featured = featured;
    }

	public void setFeatures(String[] features){
        this.features = features;
    }

	public String getPhone(){
		return this.phone;
	}

	public void setName(String name){
        this.name = name;
    }

	public void setSiblingOutlets(List<SiblingOutlet> siblingOutlets){
        this.siblingOutlets = siblingOutlets;
    }

	public void setReservable(boolean reservable){
        this.reservable = reservable;
    }

	public void setPhone(String phone){
        this.phone = phone;
    }

	public void setDelivers(boolean delivers){
        this.delivers = delivers;
    }

    public String[] getCategories() {
        return categories;
    }

    public String getImageUrl(){
        return imageUrl;
    }

	public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

	public void setWifi(boolean wifi){
        this.wifi = wifi;
    }

	public String getWebsite(){
		return this.website;
	}

	public void setWebsite(String website){
        this.website = website;
    }

	public void setVerified(boolean verified){
        this.verified = verified;
    }

	public String getHours(){
		return this.hours;
	}

	public void setHours(String hours){
        this.hours = hours;
    }

	public void setClaimed(boolean claimed){
        this.claimed = claimed;
    }

	public List<Place> getPlaces(){
		return this.places;
	}

	public void setDescription(String description){
        this.description = description;
    }

	public String getDescription(){
		return this.description;
	}

	public void setSummary(String summary){
        this.summary = summary;
    }

	public double getLatitude(){
		return  this.latitude;
	}

	public void setMenuUrl(String menuUrl){
        this.menuUrl = menuUrl;
    }

	public double getLongitude(){
		return  this.longitude;
	}

	public void setEmail(String email){
        this.email = email;
    }

	public void setCoverUrl(String coverUrl){
        this.coverUrl = coverUrl;
    }

	public boolean isOpen(){
		return this.open;
	}

	public boolean isFeatured(){
		return this.featured;
	}

	public boolean isReservable(){
		return this.reservable;
	}

	public boolean isDelivers(){
		return this.delivers;
	}

	public boolean isWifi(){
		return this.wifi;
	}

	public String getSummary(){
		return this.summary;
	}

	public String[] getFeatures(){
		return this.features;
	}

	public boolean isVerified() {
		return this.verified;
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

	public String getMenuUrl() {
		return menuUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
