package com.cysaro.dronalite.vo;

/**
 * The author of a knowledge feed. No caller reads any value from it yet.
 */
public class KnowledgeFeedAuthor {


    /**
     * With no fields, every instance holds the same state.
     */
    public KnowledgeFeedAuthor() {
    }
}
