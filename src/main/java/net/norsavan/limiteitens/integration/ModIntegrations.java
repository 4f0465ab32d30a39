/*
 * During mod-bus common setup, records whether the ftbchunks and ftbteams mod ids are loaded into
 * two public static flags and logs them. areFTBModsLoaded combines the flags. Both flags read
 * false until that queued setup work has run.
 */
package net.norsavan.limiteitens.integration;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "limite_itens_norsavan", bus = EventBusSubscriber.Bus.MOD)
public class ModIntegrations {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ModIntegrations.class);
    
    /**
     * Stays false until the work queued in onCommonSetup runs; being public and non-final, any
     * code can also overwrite it.
     */
    public static boolean isFTBChunksLoaded = false;
    public static boolean isFTBTeamsLoaded = false;
    
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after parallel mod setup, so the flags
        // are set at that later point.
        event.enqueueWork(() -> {
            isFTBChunksLoaded = ModList.get().isLoaded("ftbchunks");
            isFTBTeamsLoaded = ModList.get().isLoaded("ftbteams");
            
            LOGGER.info("FTB Chunks integrado: " + isFTBChunksLoaded);
            LOGGER.info("FTB Teams integrado: " + isFTBTeamsLoaded);
            
            if (isFTBChunksLoaded) {
                LOGGER.info("Sistema de limites integrado com FTB Chunks!");
            }
        });
    }
    
    public static boolean areFTBModsLoaded() {
        // True only when both mods are present; either one missing gives false.
        return isFTBChunksLoaded && isFTBTeamsLoaded;
    }
}
