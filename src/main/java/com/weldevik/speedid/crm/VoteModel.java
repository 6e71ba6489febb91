/*
 * Holds one vote option: id, title, percentage as text, question and a selection flag.
 */
package com.weldevik.speedid.crm;

public class VoteModel {

    public String voteId;
    public String voteTitle;
    public String votePoint;
    public String voteQuestion;
    public boolean isSelected = false;

}
