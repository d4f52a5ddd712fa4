package com.app.jerryvoiz.api;

parcelable SipCallSession;
