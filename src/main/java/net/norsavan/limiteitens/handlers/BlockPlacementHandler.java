/*
 * Listens on the game event bus for block breaks and passes the broken position and the breaking
 * player's current dimension to PlayerDataManager.removePlacedBlock.
 */
package net.norsavan.limiteitens.handlers;

import net.norsavan.limiteitens.data.PlayerDataManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "limite_itens_norsavan")
public class BlockPlacementHandler {
    
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaks with no player are ignored, so the cast below never receives null.
        if (event.getPlayer() == null) return;
        
        ServerPlayer player = (ServerPlayer) event.getPlayer();
        // The dimension comes from the player's level rather than from the event.
        ResourceLocation dimension = player.level().dimension().location();
        
        // Remove do tracking de blocos colocados
        PlayerDataManager.removePlacedBlock(player, event.getPos(), dimension);
    }
}
