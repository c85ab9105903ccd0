/*
 * Models one feed activity, an actor acting on an outlet, and turns it into a short HTML sentence
 * for display. setType maps a type code to the verb used in that sentence, and setCurrentUserId
 * decides whether the actor and likers are rendered as you, so both should be set before
 * toHtmlSentence runs. Likers and friends are kept as lists of ids plus names, which the sentence
 * reads by count and by first name.
 */
package com.valrilia.www.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity2 implements Serializable {

    private String comment, currentUserId, verb, actorName, actorPhoto, type, outletName, outletAddress;
    private String actorId, outletId, timestamp, actionId, outletPhotoUrl;
    private ArrayList<String> likerIds, friendIds, friendNames;

    public Activity2(){
        // Every string except actionId starts empty, so the sentence builds without null checks;
        // actionId stays null until setActionId runs.
        currentUserId = actorName = actorId = actorPhoto = type = verb = outletName = outletId = outletAddress = timestamp = "";
        friendNames = new ArrayList<String>();
        likerIds = new ArrayList<String>();
        friendIds = new ArrayList<String>();
        outletPhotoUrl = comment = "";
    }

    /**
     * Scans likerIds for an entry equal to currentUserId; an empty list gives false.
     */
    private boolean isLikedByCurrentUser(){
        if(likerIds.size() > 0){
            for(String likerId : likerIds){
                if(likerId.equals(currentUserId)){
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * With neither id set, both are empty, so this returns true and the actor shows as You.
     */
    private boolean isCurrentUserActor(){
        return currentUserId.equals(actorId);
    }

    private boolean hasLikers(){
        return likerIds.size() > 0;
    }

    public String getActorName(){
        return actorName;
    }

    public void setCurrentUserId(String id){
        currentUserId = id;
    }

    public String getActorId(){
        return actorId;
    }

    public void setActorName(String val){
        actorName = val;
    }

    public String getActorPhoto(){
        return actorPhoto;
    }

    public void setActorId(String val){
        actorId = val;
    }

    public String getOutletName(){
        return outletName;
    }

    public void setActorPhoto(String val){
        actorPhoto = val;
    }

    public String getOutletId(){
        return outletId;
    }

    /**
     * Only the four listed codes change verb; any other code keeps the previous verb, which is
     * empty at first. val must not be null, since a string switch on null throws
     * NullPointerException.
     */
    public void setType(String val){
        type = val;

        switch(val){
            case "userCheckedinOutlet":
                verb = " checked in at ";
                break;
            case "userReviewedOutlet":
                verb = " reviewed ";
                break;
            case "userLikedOutlet":
                verb = " liked ";
                break;
            case "userRatedOutlet":
                verb = " rated ";
                break;
        }
    }

    /**
     * Returns the list itself, so changes made by the caller show in this activity.
     */
    public ArrayList<String> getFriendNames(){
        return friendNames;
    }

    public void setOutletName(String val){
        outletName = val;
    }

    public ArrayList<String> getLikerIds(){
        return likerIds;
    }

    public void setOutletId(String val){
        outletId = val;
    }

    public ArrayList<String> getFriendIds(){
        return friendIds;
    }

    public void addFriendName(String friendName){
        friendNames.add(friendName);
    }

    public String toHtmlSentence(){
        String actor = "", verbText = verb, outlet = outletName, likers = "";

        if(isCurrentUserActor()){
            actor = "You";
        } else {
            actor = actorName;
        }

        // Phrases likers by count: one gives you or the first friend name, two adds and 1 other,
        // and more give the count minus one, so four likers not including you read as Y and 3
        // others. When you are not a liker, friendNames needs at least one entry or get(0) throws.
        if(hasLikers()){
            switch(likerIds.size()){
                case 1:
                    likers = isLikedByCurrentUser()
                            ? "you"
                            : friendNames.get(0);
                    break;
                case 2:
                    likers = isLikedByCurrentUser()
                            ? "you and 1 other"
                            : friendNames.get(0) + " and " + "1 other";
                    break;
                default:
                    likers = isLikedByCurrentUser()
                            ? "you and " + (likerIds.size() - 1) + " others"
                            : friendNames.get(0) + " and " + (likerIds.size() - 1) + " others";
                    break;
            }
        }

        String baseText;

        // Actor, outlet and likers are wrapped in bold tags; for example actor X, verb reviewed,
        // outlet C and likers Y and 1 other read as X reviewed C with Y and 1 other, with those
        // three parts bold.
        if(hasLikers()){
            baseText = "<b>" + actor + "</b>" + verbText + "<b>" + outlet + "</b> with <b>" + likers + "</b>.";
        } else {
            baseText = "<b>" + actor + "</b>" + verbText + "<b>" + outlet + "</b>.";
        }

        return baseText;
    }

    public void addLikerId(String val){
        likerIds.add(val);
    }

    public String getOutletPhoto(){
        return outletPhotoUrl;
    }

    public void addFriendId(String val){
        friendIds.add(val);
    }

    public String getTimestamp(){
        return timestamp;
    }

    public void setOutletAddress(String val){
        outletAddress = val;
    }

    public String getType(){
        return type;
    }

    public void setTimestamp(String val){
        timestamp = val;
    }

    public String getActionId(){
        return actionId;
    }

    public void setOutletPhoto(String val){
        outletPhotoUrl = val;
    }

    public String getComment(){
        return comment;
    }

    public void setActionId(String val){
        actionId = val;
    }

    public void setComment(String val){
        comment = val;
    }
}
