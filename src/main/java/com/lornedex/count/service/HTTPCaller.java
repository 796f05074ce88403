package com.lornedex.count.service;

public class HTTPCaller {



}
