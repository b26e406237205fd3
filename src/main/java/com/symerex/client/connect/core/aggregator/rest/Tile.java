package com.symerex.client.connect.core.aggregator.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.OfferData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class represents a Tile data model corresponding to the JSON data returned
 * from the interface {@link AggregatorAPI}
 */
public class Tile implements Parcelable {

    /**
     * Parcelable Creator
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Tile> CREATOR = new Parcelable.Creator<Tile>() {
        public final Tile createFromParcel(final Parcel in) {
            return new Tile(in);
        }

        public final Tile[] newArray(final int size) {
            return new Tile[size];
        }
    };

    /**
     * This represents a Tiles Name Metadata
     */
    public static final String NAME_ATTRIBUTE_KEY = "name";

    /**
     * This represents a Tiles Price Metadata Information
     */
    public static final String PRICE_ATTRIBUTE_KEY = "price";

    /**
     * This represents a Tiles Description Metadata Information
     */
    public static final String DESCRIPTION_ATTRIBUTE_KEY = "description";

    /**
     * This represents a Tiles Provider Metadata Information
     */
    public static final String PROVIDER_ATTRIBUTE_KEY = "provider";

    /**
     * This represents a Genre Metadata Information
     */
    public static final String GENRE_ATTRIBUTE_KEY = "genre";

    public String ref_id = "";
    public String ref_type = "";
    public int display_position = 0;
    public String name = "";
    public String description = "";
    public String thumbnail_id = "";
    public List<String> thumbnail_format_list = new ArrayList<>();
    /**
     * Not parcelled, and left null when a tile is rebuilt from a Parcel.
     */
    public List<ImageData> images;
    public List<String> category = new ArrayList<>();
    public List<String> genre_list = new ArrayList<>();
    public List<String> sku_ids = new ArrayList<>();
    public String network = "";
    public String series_id = "";
    public String external_url = "";
    public String start_time = "";
    public String end_time = "";
    public int duration = 0;
    public String offer_type = "";
    public String em_format = "";
    public String start_of_availability = "";
    public String child_protection_rating = "";
    public String original_air_date = "";
    public String em_artist_name = "";
    public String series_name = "";
    /**
     * Not parcelled; a parcelled copy keeps the immutable empty default, so getExtendedProperty
     * returns null for every key.
     */
    public List<ExtendedMetadata> extended_metadata_attributes = Collections.emptyList();
    public List<OfferData> offers;

    /**
     * Method to return the first OfferData item associated to this tile.
     *
     * @return The first OfferData item associated to this tile.
     */
    public OfferData getOfferData() {
        // Returns null when there are no offers. A tile read from a Parcel has offers null, since
        // they are not parcelled, so this throws there.
        return offers.isEmpty() ? null : offers.get(0);
    }

    /**
     * This method is used to get the extended property associated with tile.
     *
     * @param key for the extended property.
     * @return the attribute associated with the key.
     */
    public String getExtendedProperty(final String key) {
        String value = null;
        for (ExtendedMetadata metadata : extended_metadata_attributes) {
            // The first match wins when names repeat, and the key must not be null.
            if (metadata.field_name.equalsIgnoreCase(key)) {
                value = metadata.field_value;
                break;
            }
        }
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity is ref_id alone. Passing a non-Tile or null throws instead of returning false.
        return this.ref_id.equals(((Tile) o).ref_id);
    }

    @Override
    public int hashCode() {
        // Matches equals, so sets and maps keep one Tile per ref_id.
        return ref_id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable Constructor. Images and offers are not parcelled.
     *
     * @param in Parcel.
     */
    protected Tile(final Parcel in) {
        // Reads must follow exactly the field order of writeToParcel; any added field has to go
        // into both methods at the same place.
        ref_id = in.readString();
        ref_type = in.readString();
        display_position = in.readInt();
        name = in.readString();
        description = in.readString();
        thumbnail_id = in.readString();
        thumbnail_format_list = in.createStringArrayList();
        category = in.createStringArrayList();
        genre_list = in.createStringArrayList();
        sku_ids = in.createStringArrayList();
        network = in.readString();
        series_id = in.readString();
        external_url = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        duration = in.readInt();
        offer_type = in.readString();
        em_format = in.readString();
        start_of_availability = in.readString();
        child_protection_rating = in.readString();
        original_air_date = in.readString();
        em_artist_name = in.readString();
        series_name = in.readString();
    }

    /**
     * Constructor of Tile.
     */
    public Tile() {
        // Gson may create tiles without running this constructor, so images and offers can still
        // be null if missing from the JSON.
        images = new ArrayList<>();
        offers = new ArrayList<>(0);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Keep in step with the Parcel constructor; images, offers and extended metadata are left
        // out.
        dest.writeString(ref_id);
        dest.writeString(ref_type);
        dest.writeInt(display_position);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(thumbnail_id);
        dest.writeStringList(thumbnail_format_list);
        dest.writeStringList(category);
        dest.writeStringList(genre_list);
        dest.writeStringList(sku_ids);
        dest.writeString(network);
        dest.writeString(series_id);
        dest.writeString(external_url);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeInt(duration);
        dest.writeString(offer_type);
        dest.writeString(em_format);
        dest.writeString(start_of_availability);
        dest.writeString(child_protection_rating);
        dest.writeString(original_air_date);
        dest.writeString(em_artist_name);
        dest.writeString(series_name);
    }

    /**
     * Converts this tile to corresponding JSON-string formatted representation.
     * This method is intended to serialize this tile for storage, and can be
     * used to reconstruct this tile
     *
     * @return JSON-string formatted representation of this tile
     */
    public String toJsonString() {
        // Serializes every non-transient field, including images, offers and metadata, unlike the
        // Parcel form.
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Reconstructs tile from its JSON-string formatted representation.
     *
     * @param jsonString The JSON-string reconstruct the tile from
     * @return The corresponding tile
     */
    public static Tile fromJsonString(final String jsonString) {
        return new Gson().fromJson(jsonString, Tile.class);
    }
}
