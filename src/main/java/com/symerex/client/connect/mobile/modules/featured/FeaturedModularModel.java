/*
 * Supplies the tile list for the featured home module by overriding the observable that
 * TilesModularModel reads. With the V2 aggregator flag set, it passes the V2 tiles straight
 * through. Otherwise it gathers all legacy tiles and rebuilds the list, with three locally built
 * app sections before them and one after. It also moves any "Marketing Tiles" tile to the front
 * with its own templates and re-emits the result tile by tile.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.datamodel.AggregatorDataModel;
import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.datasources.DataSectionListener;
import com.symerex.client.connect.core.modules.models.TilesModularModel;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.mobile.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FeaturedModularModel extends TilesModularModel {

    public FeaturedModularModel(AggregatorDataModel aggregatorDataModel, Context context, DataSectionListener sectionListener) {
        super(aggregatorDataModel, context, sectionListener);
    }

    @Override
    protected Observable<HomeScreenResponse.Tiles> getTilesObservable(final Context context, AggregatorDataModel aggregatorDataModel) {
        // toList waits for getTiles to complete before anything is emitted, because the rebuild
        // needs the whole list; an empty source still yields the four built tiles.
        return ClientConfigManager.getInstance().getBool("CONFIG_OVERRIDE_V2_AGGREGATOR")?
                aggregatorDataModel.getTilesV2() : aggregatorDataModel.getTiles().toList().flatMap(new Func1<List<HomeScreenResponse.Tiles>, Observable<? extends HomeScreenResponse.Tiles>>() {
            @Override
            public Observable<? extends HomeScreenResponse.Tiles> call(List<HomeScreenResponse.Tiles> tiles) {
                return Observable.from(fudgeTileListResponse(context, tiles));
            }
        });
    }

    /**
     * Worked order: input [A, Marketing Tiles, B] gives [Marketing Tiles, resume_watching,
     * recommendations, clip_recommendations, A, B, live_programs]. Each marketing tile goes to
     * index 0, so several of them end up in reverse of their input order.
     */
    private List<HomeScreenResponse.Tiles> fudgeTileListResponse(Context context, List<HomeScreenResponse.Tiles> tiles){
        List<HomeScreenResponse.Tiles> editedList= new ArrayList<>();
        editedList.add(createTiles(context.getString(R.string.section_two_title), "resume_watching", "landscape_brief"));
        editedList.add(createTiles(context.getString(R.string.section_three_title), "recommendations", "poster_brief"));
        editedList.add(createTiles(context.getString(R.string.section_recommended_clips), "clip_recommendations", "landscape_brief"));

        for(HomeScreenResponse.Tiles tile : tiles){
            // Matching ignores case; a tile with a null tile_name fails equalsIgnoreCase and keeps
            // its place in the input order.
            if("Marketing Tiles".equalsIgnoreCase(tile.tile_name)) {
                List<ExtendedMetadata> extendedMetadataAttributes = new ArrayList<>(2);
                extendedMetadataAttributes.add(createMetaData("template", "landscape_horizontal_snap"));
                extendedMetadataAttributes.add(createMetaData("item_template", "landscape_grid"));
                // The incoming tile object itself is changed, and any metadata it arrived with is
                // replaced by these two entries.
                tile.extended_metadata_attributes = extendedMetadataAttributes;

                editedList.add(0, tile);
            } else {
                editedList.add(tile);
            }
        }

        editedList.add(createTiles(context.getString(R.string.section_live_programs), "live_programs", "landscape_brief"));

        return editedList;
    }

    /**
     * Builds a tile that carries only a name, the "app:" query and three metadata entries; the
     * same template value fills both template and item_template.
     */
    private HomeScreenResponse.Tiles createTiles(String tileName, String tileId, String template){
        HomeScreenResponse.Tiles tile = new HomeScreenResponse.Tiles();
        tile.tile_name = tileName;
        tile.tile_query = "app:";
        List<ExtendedMetadata> extendedMetadataAttributes = new ArrayList<>(3);
        extendedMetadataAttributes.add(createMetaData("tile_id", tileId));
        extendedMetadataAttributes.add(createMetaData("template", template));
        extendedMetadataAttributes.add(createMetaData("item_template", template));
        tile.extended_metadata_attributes = extendedMetadataAttributes;
        return tile;
    }

    private ExtendedMetadata createMetaData(String fieldName, String fieldValue){
        ExtendedMetadata extendedMetadata = new ExtendedMetadata();
        extendedMetadata.field_name = fieldName;
        extendedMetadata.field_value = fieldValue;
        return extendedMetadata;
    }
}
