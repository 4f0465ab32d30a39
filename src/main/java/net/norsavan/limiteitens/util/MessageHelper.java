package net.norsavan.limiteitens.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MessageHelper {
    /**
     * Obtém o nome legível de um item
     */
    public static String formatItemName(ItemStack stack) {
        if (stack.isEmpty()) {
            return "Item desconhecido";
        }

        return stack.getDisplayName().getString();
    }

    /**
     * Obtém o nome legível de um item a partir do ID como string
     */
    public static String formatItemName(String itemId) {
        try {
            ResourceLocation resource = ResourceLocation.parse(itemId);
            // An unknown id resolves to the registry default, air, so the stack is empty and the
            // raw id is returned.
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(resource));

            if (stack.isEmpty()) {
                return itemId;
            }

            return stack.getDisplayName().getString();
        } catch (Exception e) {
            return itemId;
        }
    }

    /**
     * Formata uma mensagem de sucesso
     */
    public static Component success(String message) {
        // The § code colours the whole text (green here, then red, yellow, gold) unless the
        // message holds its own codes.
        return Component.literal("§a" + message);
    }

    /**
     * Formata uma mensagem de erro
     */
    public static Component error(String message) {
        return Component.literal("§c" + message);
    }

    /**
     * Formata uma mensagem de informação
     */
    public static Component info(String message) {
        return Component.literal("§e" + message);
    }

    /**
     * Formata uma mensagem de aviso
     */
    public static Component warning(String message) {
        return Component.literal("§6" + message);
    }
}
