/*
 * Empty base class with no members; CatData extends it.
 */
package com.elritia.br.data;

public class ListViewItemData {

}
