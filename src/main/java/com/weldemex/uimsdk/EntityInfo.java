/*
 * Plain public-field record for an entity: identifiers, tenant, type, name and skill fields.
 */
package com.weldemex.uimsdk;

public class EntityInfo
{
	public String Id;  
	public String InstId;
	public String Tenant;
	public String Type;
	public String Name;	
	public String SkillName;
	public String Skill;
}
