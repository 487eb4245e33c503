// Stand-in for the DuoKu ad SDK, which can't be had here: what an ad request asks for.
package com.duoku.alone.ssp.entity;

public class ViewEntity {

    private int type;
    private int direction;
    private int seatId;

    public void setType(int type) {
        this.type = type;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getType() {
        return type;
    }

    public int getDirection() {
        return direction;
    }

    public int getSeatId() {
        return seatId;
    }
}
