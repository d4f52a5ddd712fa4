package com.app.jerryvoiz.api;

parcelable MediaState;
