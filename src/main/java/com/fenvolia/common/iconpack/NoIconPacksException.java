/*
 * Unchecked error that IconPackManager.getIconPacks emits when it finds no icon packs.
 */
package com.fenvolia.common.iconpack;

public class NoIconPacksException extends RuntimeException{
    public NoIconPacksException(){
        super("No Icon Packs exist on your system");
    }
}
