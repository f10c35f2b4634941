package com.taltavik.platform;

// a store that sells the full game; GameMIDlet loads the class named by the "iap.provider" property
public interface IapProvider
{
    void purchase();
}
