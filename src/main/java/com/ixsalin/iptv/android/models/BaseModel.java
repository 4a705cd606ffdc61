package com.ixsalin.iptv.android.models;

import java.io.Serializable;

/** What a card of the movie and series grids shows: a movie, a series, or an episode. */
public abstract class BaseModel implements Serializable {
}
