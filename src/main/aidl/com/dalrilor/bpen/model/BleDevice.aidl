package com.dalrilor.bpen.model;

parcelable BleDevice;
