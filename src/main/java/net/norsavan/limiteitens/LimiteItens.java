/*
 * Declares the NeoForge mod entry class under the id limite_itens_norsavan.
 */
package net.norsavan.limiteitens;

import net.neoforged.fml.common.Mod;

@Mod("limite_itens_norsavan")
public class LimiteItens {
}
