package com.tv.free.canales.events;

/*
 * Evento que pide al fragment de canales que recargue su lista
 */
public class RefreshFragment {
}
