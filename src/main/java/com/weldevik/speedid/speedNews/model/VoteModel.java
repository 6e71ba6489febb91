/*
 * Holds one response option: id, count or percentage, title, selection.
 */
package com.weldevik.speedid.speedNews.model;

public class VoteModel {
    public String voteId, votePoint;
    public String voteTitle,voteQuestion;
    public boolean isSelected = false;
}
