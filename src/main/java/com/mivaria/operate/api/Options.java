/*
 * Plain holder for the game id and the channel id, whose public fields are also readable through
 * getters.
 */
package com.mivaria.operate.api;

/**
 * The game's settings, passed to {@link TheeOperate#init}.
 */
public class Options {

    public String gameId;
    public String channelId;

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }
}
