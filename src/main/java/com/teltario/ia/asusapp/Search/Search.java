package com.teltario.ia.asusapp.Search;

import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

/*
Process for Search tab activities

*/
public class Search extends TabGroupChildActivity
{
	
}
