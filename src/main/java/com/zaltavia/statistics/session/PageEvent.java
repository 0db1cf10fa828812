package com.zaltavia.statistics.session;

public class PageEvent extends AppEvent {

}
