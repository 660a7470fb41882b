package com.dalrilor.bpen.model;

parcelable PointData;
