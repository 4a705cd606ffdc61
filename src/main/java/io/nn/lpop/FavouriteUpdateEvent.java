package io.nn.lpop;

/** Posted on the EventBus after a movie or series was added to or removed from the favourites. */
public class FavouriteUpdateEvent {
}
